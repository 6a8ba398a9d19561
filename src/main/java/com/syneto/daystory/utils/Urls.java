/*
 * Holds the base addresses the app uses: its own update and story endpoints, a home page, and
 * several story sites. StoryScraper builds its requests from nineWgshUrl by appending a random
 * entry of categoryPaths and an optional page suffix. The fields are public and non-final, so any
 * code can reassign them at runtime.
 */
package com.syneto.daystory.utils;

public class Urls {
    public static String updateUrl="http://203.0.113.10/api/v1.0/update/";
    public static String homeUrl="http://home.example/home";
    public static String storyUrl="http://203.0.113.10/api/v1.0/story/";

    public static String duwenzhangUrl="http://m.duwenzhang.com";
    public static String nineWgshUrl="http://m.9wgsh.com";
    public static String shenhuiUrl="http://www.shenhuif.com";


    /**
     * Thirteen list pages on one host that differ only in the id query parameter.
     */
    public static String[] listUrls={
            "http://m.duwenzhang.com/index.php?action=list&id=1","http://m.duwenzhang.com/index.php?action=list&id=2","http://m.duwenzhang.com/index.php?action=list&id=3",
            "http://m.duwenzhang.com/index.php?action=list&id=4","http://m.duwenzhang.com/index.php?action=list&id=5","http://m.duwenzhang.com/index.php?action=list&id=6",
            "http://m.duwenzhang.com/index.php?action=list&id=7","http://m.duwenzhang.com/index.php?action=list&id=8","http://m.duwenzhang.com/index.php?action=list&id=9",
            "http://m.duwenzhang.com/index.php?action=list&id=10","http://m.duwenzhang.com/index.php?action=list&id=69","http://m.duwenzhang.com/index.php?action=list&id=73",
            "http://m.duwenzhang.com/index.php?action=list&id=84"};

    /**
     * Each path starts with a slash because nineWgshUrl has no trailing one; base plus path gives
     * a category's first listing page.
     */
    public static String[] categoryPaths={"/kj","/ww","/xcs","/mjgs","/wg","/fl","/cw","/3fz","/qj","/jdcd","/zp","/qg","/ym","/wode","/weibo","/ap","/df"};


}
