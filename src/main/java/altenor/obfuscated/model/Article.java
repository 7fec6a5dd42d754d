/*
 * One FAQ article as listed: its id, title and version (updated_at). Serializable, because it
 * travels to ArticleActivity as an Intent extra.
 */
package altenor.obfuscated.model;

import java.io.Serializable;

public class Article implements Serializable {
    private final String id;
    private final String title;
    private final String updatedAt;

    public Article(String id, String title, String updatedAt) {
        this.id = id;
        this.title = title;
        this.updatedAt = updatedAt;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
