/*
 * A plain holder for a picture's base64 text and its name, with getters and setters that check
 * neither value.
 */
package net.quamebex.wytown.bean;

/**
 * A picture handed to the page: {"base64":…,"name":…}.
 */
public class Image {
    private String base64;
    private String name;

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
