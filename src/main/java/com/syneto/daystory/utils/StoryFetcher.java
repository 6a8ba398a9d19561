/*
 * Downloads one article page with Jsoup and turns it into a Story. The h1 text becomes the title.
 * The page must contain exactly two article_text blocks, and only the first is used: its first
 * paragraph's text becomes the brief, and every later paragraph is kept as HTML for the body. Any
 * other layout, or a network error, returns null.
 */
package com.syneto.daystory.utils;

import com.syneto.daystory.bean.Story;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class StoryFetcher {

    public static Story fetchStory(String url){
        Story story=null;
        try {
            Document doc=Jsoup.connect(url).get();
            // 没有标题的页面（如错误页）不是文章
            if(doc.getElementsByTag("h1").isEmpty()){
                return null;
            }

            String title=doc.getElementsByTag("h1").first().text();

            Elements elements=doc.getElementsByClass("article_text");
            if(elements.size()==2){
                Elements contentDivs=elements.first().select("p");
                // A single paragraph would leave the body empty, so at least two are required.
                if(contentDivs.size()>1){
                    StringBuilder text = new StringBuilder();
                    String brief=contentDivs.first().text();
                    for(int i=1;i<contentDivs.size();i++){
                         // toString keeps each paragraph's markup, whereas the brief is plain
                         // text.
                         text.append(contentDivs.get(i).toString());
                    }
                    story=new Story(title,brief, text.toString(),url);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return story;
    }
}
