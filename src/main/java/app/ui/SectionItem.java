package app.ui;

/** A row of a section, holding its node. */
public class SectionItem {
    SectionInfoNode node;

    SectionItem(SectionInfoNode node) {
        this.node = node;
    }
}
