package net.xeoh.plugins.base;

/**
 * Stand-in for the plug-in framework's base type, which is not to be had here: an empty marker
 * interface that every plug-in implements.
 */
public interface Plugin {
}
