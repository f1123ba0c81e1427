/*
 * Holds two action-name string constants shared across the app's code.
 */
package com.meldatia.ireward.tv.tools;

public class BaseActionInfo {
    public final static String SCORE_CHANGE = "com.meldatia.mobilelife.score_change" ;
    public static final String ACTION_LOGIN = "com.meldatia.mobilelife.action_login";
}
