/*
 * Inherits all file-sharing behaviour unchanged from the support library FileProvider.
 */
package com.quatatec.rich.update;

import android.support.v4.content.FileProvider;

public class CommonFileProvider extends FileProvider {
}
