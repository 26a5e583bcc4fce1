package com.lordalin.nobodies.enums;

public enum InApp
{
    RESTORE // request to restore in-app
    , PURCHASE // request to purchase in-app
    , CANCEL // cancel the flow of restore or purchase
    , ERROR // error in the flow of restore or purchase
    , ALREADY_PURCHASED // request purchase again
}
