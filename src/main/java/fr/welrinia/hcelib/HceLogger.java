package fr.welrinia.hcelib;

/**
 * The logger that the package reaches by reflection. Its members are looked up under hidden names,
 * so only the class is here.
 */
public final class HceLogger {
}
