/*
 * Store targets, each giving a display name, two store URIs and the SKU codes for the no-ads and
 * credit purchases.
 */
package com.lordalin.nobodies.enums;

public enum Provider
{
    GOOGLE_PLAY("Google Play",
            "market://details?id=com.lordalin.nobodies",
            "market://details?id=com.lordalin.nobodies",
            "buy_1",
            "buy_2"
    )
    , iTUNES(
            "iTunes Store",
            "https://itunes.apple.com/us/app/nobodies/id1178975912?ls=1&mt=8",
            "https://itunes.apple.com/us/app/nobodies/id1178975912?ls=1&mt=8",
            "buy_5",
            "buy_4"
    )
    , DESKTOP(
            "Desktop",
            "",
            "",
            "",
            ""
    );
    
    public String name;
    public String uriFree;
    public String uriFull;
    public String iapNoAds, iapCredit;
    
    /**
     * Arguments arrive as name, free URI, full URI, no-ads SKU, then credit SKU; DESKTOP supplies
     * empty strings for all but its name.
     */
    Provider(String pName, String pUriFree, String pUriFull, String pIapNoAds, String pIapCredit)
    {
        uriFree = pUriFree;
        uriFull = pUriFull;
        name = pName;
        
        iapNoAds = pIapNoAds;
        iapCredit = pIapCredit;
    }
}
