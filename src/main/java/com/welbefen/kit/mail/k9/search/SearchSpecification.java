package com.welbefen.kit.mail.k9.search;

public interface SearchSpecification {
}
