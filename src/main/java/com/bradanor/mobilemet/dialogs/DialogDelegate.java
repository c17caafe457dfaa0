/*
 * Single abstract callback that subclasses implement to react when a dialog finishes.
 */
package com.bradanor.mobilemet.dialogs;

/**
 * Told when a dialog has stored its choice and closes.
 */
public abstract class DialogDelegate {

    public abstract void dialogClosed();
}
