package ixnevel.data_greendao;

/**
 * Hands out the ShopItem DAO for this session.
 */
public class DaoSession extends org.a.a.b_2 {

    private ShopItemDao shopItemDao;

    public ShopItemDao getShopItemDao() {
        return shopItemDao;
    }

}
