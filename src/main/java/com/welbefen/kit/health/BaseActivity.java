package com.welbefen.kit.health;

/**
 * Base of the health screens and of the other screens built like them.
 */
public class BaseActivity extends com.welbefen.kit.internal.BaseActivity {
}
