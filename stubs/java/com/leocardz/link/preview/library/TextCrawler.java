// Stand-in for the link-preview library's crawler (com.leocardz.link.preview.library, served by no
// registry). It fetches the page with OkHttp off the main thread and reads its title, description,
// icon and images from the HTML (Open Graph tags first, then <title>, meta description, <link rel=icon>
// and <img>). onPre and onPos run on the main thread; a page that cannot be fetched is reported with
// isNull = true, and nothing is reported after cancel().
package com.leocardz.link.preview.library;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class TextCrawler {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern LINK = Pattern.compile("<link\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern IMG = Pattern.compile("<img\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern ATTR = Pattern.compile("([a-zA-Z:-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Call call;

    public void makePreview(final LinkPreviewCallback callback, String url) {
        cancel();
        callback.onPre();
        final SourceContent content = new SourceContent();
        String address = url == null ? "" : url.trim();
        if (!address.matches("(?i)^https?://.*")) {
            address = "http://" + address;
        }
        content.setUrl(address);
        HttpUrl httpUrl = HttpUrl.parse(address);
        if (httpUrl == null) {
            callback.onPos(content, true);
            return;
        }
        final Call current = CLIENT.newCall(new Request.Builder().url(httpUrl).build());
        call = current;
        current.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(c, callback, content, true);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        deliver(c, callback, content, true);
                        return;
                    }
                    HttpUrl base = response.request().url();
                    content.setUrl(base.toString());
                    read(body.string(), base, content);
                    deliver(c, callback, content, false);
                } catch (IOException e) {
                    deliver(c, callback, content, true);
                }
            }
        });
    }

    /** Fills [content] from the page's head and images; relative addresses are resolved against [base]. */
    private static void read(String html, HttpUrl base, SourceContent content) {
        Matcher meta = META.matcher(html);
        String ogTitle = "", ogDescription = "", description = "", ogImage = "";
        while (meta.find()) {
            String tag = meta.group();
            String key = attr(tag, "property");
            if (key.isEmpty()) key = attr(tag, "name");
            String value = attr(tag, "content");
            switch (key.toLowerCase()) {
                case "og:title": ogTitle = value; break;
                case "og:description": ogDescription = value; break;
                case "description": description = value; break;
                case "og:image": ogImage = value; break;
            }
        }
        Matcher title = TITLE.matcher(html);
        content.setTitle(text(!ogTitle.isEmpty() ? ogTitle : title.find() ? title.group(1) : ""));
        content.setDescription(text(!ogDescription.isEmpty() ? ogDescription : description));
        content.setImage(resolve(base, ogImage));
        Matcher link = LINK.matcher(html);
        while (link.find() && content.getIcon().isEmpty()) {
            if (attr(link.group(), "rel").toLowerCase().contains("icon")) {
                content.setIcon(resolve(base, attr(link.group(), "href")));
            }
        }
        Matcher img = IMG.matcher(html);
        while (img.find()) {
            String src = resolve(base, attr(img.group(), "src"));
            if (!src.isEmpty()) content.getImages().add(src);
        }
    }

    private static String attr(String tag, String name) {
        Matcher m = ATTR.matcher(tag);
        while (m.find()) {
            if (m.group(1).equalsIgnoreCase(name)) return m.group(3) != null ? m.group(3) : m.group(4);
        }
        return "";
    }

    private static String text(String html) {
        return Html.fromHtml(html).toString().replaceAll("\\s+", " ").trim();
    }

    private static String resolve(HttpUrl base, String href) {
        if (href.isEmpty()) return "";
        HttpUrl resolved = base.resolve(href.trim());
        return resolved == null ? "" : resolved.toString();
    }

    /** Reports on the main thread, unless this fetch was cancelled or replaced meanwhile. */
    private void deliver(final Call from, final LinkPreviewCallback callback, final SourceContent content, final boolean isNull) {
        mainHandler.post(() -> {
            if (call == from && !from.isCanceled()) callback.onPos(content, isNull);
        });
    }

    /** The address as shown under a preview: without scheme, "www." and a trailing slash. */
    public String displayUrl(String url) {
        if (url == null) return "";
        String shown = url.replaceFirst("(?i)^[a-z][a-z0-9+.-]*://", "").replaceFirst("(?i)^www\\.", "");
        return shown.endsWith("/") ? shown.substring(0, shown.length() - 1) : shown;
    }

    public void cancel() {
        Call current = call;
        if (current != null) current.cancel();
    }
}
