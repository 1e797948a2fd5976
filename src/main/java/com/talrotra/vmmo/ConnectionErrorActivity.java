/*
 * Web screen whose only customization is pointing BaseWebActivity at the bundled error page.
 */
package com.talrotra.vmmo;

public class ConnectionErrorActivity extends BaseWebActivity {

    @Override
    protected String getAssetPath() {
        return "html/error-page.html";
    }

}
