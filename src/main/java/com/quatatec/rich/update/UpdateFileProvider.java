/*
 * A second FileProvider subclass with no overrides, behaving exactly like its parent.
 */
package com.quatatec.rich.update;

import android.support.v4.content.FileProvider;

public class UpdateFileProvider extends FileProvider {
}
