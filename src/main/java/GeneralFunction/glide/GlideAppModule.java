/*
 * Extends Glide's AppGlideModule without overriding anything, so Glide's defaults apply.
 */
package GeneralFunction.glide;

import com.bumptech.glide.module.AppGlideModule;

public class GlideAppModule extends AppGlideModule {
    public GlideAppModule() { super(); }
}
