package com.selsatra.elight.util;

import androidx.core.content.FileProvider;

/**
 * 自定义fileProvider
 */
public class FIleProvider extends FileProvider {
}
