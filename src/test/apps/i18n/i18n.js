var i18n = kony.i18n;
kony.print("current " + i18n.getCurrentLocale() + " " + i18n.getLocalizedString("hello"));
kony.print("set " + i18n.setCurrentLocale("fr_FR") + " " + i18n.getLocalizedString("hello") + " " +
    i18n.getLocalizedString("missing"));
kony.print("unknown " + i18n.setCurrentLocale("de_DE") + " " + i18n.getCurrentLocale());
kony.print("supported " + i18n.getSupportedLocales().map(function (l) { return l.language + "_" + l.country; }));
i18n.setDefaultLocale("en_US");
i18n.updateResourceBundle({bye: "Salut"}, "fr_FR");
i18n.setResourceBundle({hi: "Hi"}, "en_GB");
kony.print("bundles " + i18n.getLocalizedString("bye") + " " + i18n.isResourceBundlePresent("en_GB"));
i18n.deleteResourceBundle("en_GB");
kony.print("deleted " + i18n.isResourceBundlePresent("en_GB") + " device " + i18n.getCurrentDeviceLocale().language);
try {
    i18n.getLocalizedString(5);
} catch (e) {
    kony.print("caught " + e.errorCode);
}
i18n.setCurrentLocaleAsync("en_US", function (oldLocale, newLocale) {
    kony.print("async " + oldLocale + ">" + newLocale + " " + i18n.getLocalizedString("hello"));
});
