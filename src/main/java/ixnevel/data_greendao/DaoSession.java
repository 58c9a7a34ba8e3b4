/*
 * Builds the greenDAO session that owns the single ShopItemDao and registers it for ShopItem, so
 * generic session calls on ShopItem reach that DAO.
 */
package ixnevel.data_greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private ShopItemDao shopItemDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Cloning gives this session its own config, so initIdentityScope does not alter the map's
        // shared entry; a map without a ShopItemDao entry throws here.
        DaoConfig shopItemDaoConfig = daoConfigMap.get(ShopItemDao.class).clone();
        shopItemDaoConfig.initIdentityScope(type);
        shopItemDao = new ShopItemDao(shopItemDaoConfig, this);
        registerDao(ShopItem.class, shopItemDao);
    }

    public ShopItemDao getShopItemDao() {
        return shopItemDao;
    }

}
