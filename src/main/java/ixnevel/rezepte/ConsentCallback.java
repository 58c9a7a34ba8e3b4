/*
 * Single-method callback that hands over a selected AppUtils.Language value.
 */
package ixnevel.rezepte;

import ixnevel.rezepte.utils.AppUtils;

public interface ConsentCallback {

        void onItemSelected(AppUtils.Language language);

}
