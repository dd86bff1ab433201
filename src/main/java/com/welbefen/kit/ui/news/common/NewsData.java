/*
 * Serializable container for one news screen's payload: the category list, the article list,
 * carousel entries and a reselection flag. The fields are package-private, and the setters store
 * the given lists as they are, so callers share them.
 */
package com.welbefen.kit.ui.news.common;

import java.io.Serializable;
import java.util.List;

public class NewsData implements Serializable {
    /**
     * Defaults to false until setReselection is called.
     */
    boolean                         reselection;

    List<NewsCategories>            categories;

    List<NewsArticles>              articles;

    List<NewsCarouSal>              carouselFigures;

    public List<NewsArticles> getArticles() {
        return articles;
    }

    public List<NewsCarouSal> getCarouselFigures() {
        return carouselFigures;
    }

    public List<NewsCategories> getCategories() {
        return categories;
    }

    public boolean isReselection() {
        return reselection;
    }

    public void setArticles(List<NewsArticles> articles) {
        this.articles = articles;
    }

    public void setCarouselFigures(List<NewsCarouSal> carouselFigures) {
        this.carouselFigures = carouselFigures;
    }

    public void setCategories(List<NewsCategories> categories) {
        this.categories = categories;
    }

    public void setReselection(boolean reselection) {
        this.reselection = reselection;
    }

}
