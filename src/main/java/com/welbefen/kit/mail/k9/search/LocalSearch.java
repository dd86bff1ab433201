package com.welbefen.kit.mail.k9.search;

public class LocalSearch implements java.io.Serializable {
}
