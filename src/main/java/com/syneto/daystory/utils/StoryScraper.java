/*
 * Scrapes stories from the site at Urls.nineWgshUrl. fetchRandomStory picks a random category,
 * reads its page count, picks a random listing page and then a random article link on it, and
 * passes that relative link to buildStory. buildStory downloads the article and extracts its
 * summary block and body HTML. parseStory does the same extraction for a full URL. Every request
 * goes through downloadHtml, which returns an empty string on failure and appends the error to a
 * log file.
 */
package com.syneto.daystory.utils;

import android.os.Environment;
import android.support.annotation.NonNull;

import com.syneto.daystory.bean.Story;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class StoryScraper {

    /**
     * Resolved once when the class loads, at the root of external storage; every logged failure is
     * appended to this one file.
     */
    private static final String logFilePath= Environment.getExternalStorageDirectory().getAbsolutePath()+"/log.log";

    /**
     * 随机获取一篇文章
     * @return 文章
     */
    public static Story fetchRandomStory(){
        try {
            String categoryPath =  Urls.categoryPaths[randomIndex(Urls.categoryPaths.length)];
            // When the page counter is missing, this is 0. randomIndex(0) returns 0, so the page
            // chosen below is 1 and the category root is fetched.
            int pageCount = countPages(Urls.nineWgshUrl+categoryPath);

            // Pages are numbered from 1. With 25 pages, randomIndex returns 0 to 24 and the page
            // becomes 1 to 25.
            int randomPage = randomIndex(pageCount)+1;

            String pageUrl;
            if (randomPage == 1) {
                pageUrl = Urls.nineWgshUrl + categoryPath;
            } else {
                // Page 1 has no suffix; page 3 of "/kj" becomes the base plus "/kj/index_3.shtml".
                pageUrl = Urls.nineWgshUrl + categoryPath + "/index_" + randomPage + ".shtml";
            }

            System.out.println(pageUrl);
            ArticleLink articleLink = findRandomLink(pageUrl);
            // Any exception from here is caught below, logged, and turned into a null story.
            return buildStory(articleLink.getUrl(), articleLink.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
            appendLog(e.getMessage());
            return null;
        }
    }

    public static Story parseStory(String url) {
       Story story=null;
        try {
            // Unlike buildStory, this uses the URL as given, without the site base in front.
            String html =downloadHtml(url);
            Document doc= Jsoup.parse(html);
            // A page without an h1 throws here, and the catch returns null.
            String title= doc.getElementsByTag("h1").first().text();

            String info= extractInfo(doc);

            String text=extractText(doc);
            story=new Story(title, info,text,url);
        } catch (Exception e) {
         e.printStackTrace();
        }
        return story;
    }

    /**
     * 从根据url获取随机的一篇文章的标题链接，抽取概述和正文，
     * 拼接成一个Story实例返回。需要走网络，，在子线程生效
     * @param url 文章链接的url
     * @param title 文章的标题
     * @return 一篇以Story实例表示的文章
     */
    @NonNull
    public static Story buildStory(String url,String title) {
        // Links from listing pages are relative to the site, so the base is prepended both for the
        // request and for the stored URL.
        String html = downloadHtml(Urls.nineWgshUrl +url);
        Document doc = Jsoup.parse(html);

        String info= extractInfo(doc);

        String text=extractText(doc);

        return new Story(title, info, text, Urls.nineWgshUrl +url);
    }

    /**
     * Takes the first wzxx block, removes href from its links, and renames a tags to span, so <a
     * href="x">n</a> becomes <span>n</span>. The \b keeps tags such as abbr from matching. When
     * there is no wzxx block, head is null and this throws.
     */
    private static String extractInfo(Document doc) {
        //抽取文章概述信息
        Element head=doc.getElementsByClass("wzxx").first();
        head.select("a").removeAttr("href");
        String info=head.html().replaceAll("(</?)a\\b","$1span");
        return info;
    }

    /**
     * 计算指定频道一共有多少页
     * @param categoryUrl 频道的url
     * @return 页数
     */
    private static int  countPages(String categoryUrl) {
        String html=downloadHtml(categoryUrl);
        Document doc= Jsoup.parse(html);

        Elements elements=doc.getElementsByClass("total");

        int maxPages=0;

        if(elements.size()==1){
            String content=elements.first().text();
            // The counter text has the form current/total, for example "1/25", so the part after
            // the slash is the page count. Text without a slash throws here.
            String pageCountText=content.split("/")[1];
            maxPages=Integer.parseInt(pageCountText);
        }
        return maxPages;
    }

    /**
     * 从指定频道随机获取文章
     * @param channelUrl 频道的url
     * @return 随机文章的链接和标题
     */
    private static ArticleLink findRandomLink(String channelUrl) {
        String html=downloadHtml(channelUrl);
        Document document= Jsoup.parse(html);
        Elements mainElements=document.getElementsByClass("list_gs");

        if(mainElements.size()>=1) {
            // Counts the li items across all list_gs blocks so that every link on the page is
            // equally likely to be chosen.
            int linkCount = 0;
            for (Element mainElement : mainElements) {
                linkCount += mainElement.getElementsByTag("li").size();
            }

            int randomIndex = randomIndex(linkCount);
            int currentIndex = 0;

            // Walks the items in order until the running index reaches the chosen one. For
            // example, with blocks of 3 and 4 items and index 5, the second block's item at j=2 is
            // taken.
            for (int i = 0; i < mainElements.size(); i++) {
                Element mainElement = mainElements.get(i);
                for (int j = 0; j < mainElement.getElementsByTag("li").size(); j++) {
                    if (currentIndex == randomIndex) {

                        Element element = mainElement.getElementsByTag("li").get(j).getElementsByTag("a").first();
                        String link = element.attr("href");
                        String title = element.attr("title");
                        return new ArticleLink(link,title);
                    } else {
                        currentIndex++;
                    }
                }
            }
        }

        // Reached when the page has no list_gs block or its blocks hold no li items.
        return null;
    }



    /**
     * Guards nextInt, which rejects 0; a count of 0 returns 0.
     */
    private static int randomIndex(int count) {
        if (count != 0) {
            return new Random().nextInt(count);
        }
        return count;
    }

    /**
     * 从文章提取正文
     * @param doc 文章的Html的Document对象
     * @return  正文
     */
    private static String extractText(Document doc) {
        // Requires exactly one zw block; otherwise the body is an empty string. Nested div and img
        // elements are removed first, and the returned HTML includes the block's own tag.
        Elements elements=doc.getElementsByClass("zw");
        String text="";
        if(elements.size()==1){
            Element ele=elements.first();

            //去掉多余div标签
            ele.select("div").remove();
            ele.select("img").remove();
            text=ele.toString();
        }

        return text;
    }

    /*
    *  向指定的链接发出请求，获取响应体的String的数据
    *  @return 响应体的String数据
     */
    private static String downloadHtml(String url) {
        String html="";
        try {
            // A new client is built for every call, with a 5 s connect timeout and 10 s read and
            // write timeouts.
            OkHttpClient client=new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(10,TimeUnit.SECONDS).writeTimeout(10,TimeUnit.SECONDS).build();
            Request request=new Request.Builder().url(url).build();
            Response response=client.newCall(request).execute();
            // Any failure, such as a timeout or an unreachable host, leaves html empty. Callers
            // then parse an empty document instead of receiving an exception.
            html=response.body().string();
        } catch (Exception e) {
            appendLog(url+e.toString());
            e.printStackTrace();
        }
        return html;
    }


    /**
     * Holds a listing entry's href, which is relative to the site base, and its title attribute.
     */
    static class ArticleLink{

        String url;

        String title;

        public ArticleLink(String url, String title) {
            this.url = url;
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Creates the log file if needed and appends one line: a timestamp, two spaces, then the
     * message. Each call opens and closes its own writer.
     */
    private static void appendLog(String message) {
        File file=new File(logFilePath);
        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            String time=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            FileWriter fileWriter=new FileWriter(file,true);
            fileWriter.write(time+"  "+message+"\n");
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
