package app.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * The theme's default sizes as flex size specs: a flex container's width and height when the
 * script gives none (100% of the parent each), and a list template's height (50dp).
 */
public class ThemeConfig {
    private static final Map<String, Long> specs = new HashMap<String, Long>();

    static {
        specs.put("FlexContainerWidth", FlexLayout.SizeSpec.parseSize("100%"));
        specs.put("FlexContainerHeight", FlexLayout.SizeSpec.parseSize("100%"));
        specs.put("SegUITemplateHeight", FlexLayout.SizeSpec.parseSize("50dp"));
    }

    /** The spec under the name, or the unset spec. */
    public static long getSpec(String name) {
        Long spec = specs.get(name);
        return spec == null ? 9221120237041090560L : spec;
    }
}
