// Stand-in for the link-preview library's page summary (com.leocardz.link.preview.library, served
// by no registry): the fields the result screens read to fill the preview card.
package com.leocardz.link.preview.library;

import java.util.ArrayList;
import java.util.List;

public class SourceContent {
    private String title = "";
    private String description = "";
    private String url = "";
    private String icon = "";
    private String image = "";
    private final List<String> images = new ArrayList<>();

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public List<String> getImages() { return images; }
}
