package GeneralFunction.glide;

import com.b.a.e.a_2;

/**
 * Adds nothing beyond the base class and its default constructor.
 */
public class GlideAppModule extends a_2 {
    public GlideAppModule() { super(); }
}
