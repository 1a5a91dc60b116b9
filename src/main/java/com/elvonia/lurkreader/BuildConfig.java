package com.elvonia.lurkreader;

/**
 * Автоматически генерируемый файл. НЕ РЕДАКТИРОВАТЬ.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
