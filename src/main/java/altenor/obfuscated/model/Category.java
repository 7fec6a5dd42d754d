/*
 * One FAQ category with its articles in order.
 */
package altenor.obfuscated.model;

import java.util.List;

/**
 * Every field is set once, but the articles list is kept as passed, so later changes the caller
 * makes to it show here.
 */
public class Category {
    private final String id;
    private final String name;
    private final List<Article> articles;

    public Category(String id, String name, List<Article> articles) {
        this.id = id;
        this.name = name;
        this.articles = articles;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<Article> getArticles() {
        return articles;
    }
}
