package com.alrovio.lint.library;

/**
 * A Dummy R class.
 */
public final class R
{

    private R() { }
}
