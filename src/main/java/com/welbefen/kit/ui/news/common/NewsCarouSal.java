package com.welbefen.kit.ui.news.common;

public class NewsCarouSal implements java.io.Serializable {
}
