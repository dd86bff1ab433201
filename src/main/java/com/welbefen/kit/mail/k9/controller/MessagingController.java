package com.welbefen.kit.mail.k9.controller;

public class MessagingController {
}
