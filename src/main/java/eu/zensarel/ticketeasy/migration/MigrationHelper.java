/*
 * Eagerly created singleton, reached through getInstance, that supplies the FAQ address opened by
 * MigrationActivity; isStep0InProgress always returns true.
 */
package eu.zensarel.ticketeasy.migration;

public class MigrationHelper {
    private static final MigrationHelper INSTANCE = new MigrationHelper();

    private String MIGRATION_FAQ_URL = "https://www.transit-operator.example/sites/default/files/medias/migration-faq.pdf";

    private MigrationHelper() {}

    public boolean isStep0InProgress() {
        return true;
    }

    public static MigrationHelper getInstance() {
        return INSTANCE;
    }

    public String getMigrationFaqUrl() {
        return MIGRATION_FAQ_URL;
    }
}
