package com.solrarel.DeadAheadTactics.billing;

/*****************************************************/
/**
 * Class of Resources
 */
/*****************************************************/
public final class R {
    private R() {
    }
}
