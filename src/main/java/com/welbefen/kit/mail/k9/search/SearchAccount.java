package com.welbefen.kit.mail.k9.search;

import unnamed.MailSource;

/**
 * A pseudo account that shows a search over all accounts.
 */
public class SearchAccount implements MailSource {
    private final LocalSearch search;
    private final String description;

    public SearchAccount(LocalSearch search, String description) {
        this.search = search;
        this.description = description;
    }

    public LocalSearch getSearch() {
        return search;
    }

    public String getDescription() {
        return description;
    }
}
