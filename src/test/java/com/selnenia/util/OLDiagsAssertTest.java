/*
 * Checks that OLDiagsAssert.raiseAssertion shows a dialog and returns to its caller once Ignore is
 * pressed. A second thread polls for the dialog, records its title, message and button labels in
 * m_shown, and clicks Ignore, while the test thread waits in raiseAssertion.
 */
package com.selnenia.util;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class OLDiagsAssertTest {

    /**
     * Filled by the presser thread and read by the test thread only after join, which orders those
     * writes before the read.
     */
    private final List<String> m_shown = new ArrayList<String>();

    /**
     * The timeout ends the test if no dialog ever appears, since pressIgnore polls without a
     * limit.
     */
    @Test(timeout = 30000)
    public void ignoreReturnsToTheCaller() throws Exception {
        Thread presser = new Thread(() -> pressIgnore());
        presser.start();
        OLDiagsAssert.raiseAssertion("something broke");
        presser.join();
        // The recorded order is title, then message, then button labels in component-tree order.
        assertEquals("[OLDiagsAssert, something broke\nClick Ignore to continue program execution., Ignore, Halt]",
                m_shown.toString());
    }

    // Waits for the dialog, notes its title, message and buttons, then presses Ignore.
    private void pressIgnore() {
        // Polls every 100 ms until a showing JDialog appears; an interrupt ends the loop without
        // pressing anything.
        while (true) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    m_shown.add(((JDialog) window).getTitle());
                    List<AbstractButton> buttons = new ArrayList<AbstractButton>();
                    collect(window, buttons);
                    // The click runs on the event dispatch thread rather than on this polling
                    // thread.
                    SwingUtilities.invokeLater(() -> buttons.get(0).doClick());
                    return;
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void collect(Component component, List<AbstractButton> buttons) {
        // Walks the tree depth first, recording the option pane's message and every button label,
        // but keeping only buttons labelled Ignore.
        if (component instanceof JOptionPane) {
            m_shown.add((String) ((JOptionPane) component).getMessage());
        } else if (component instanceof AbstractButton) {
            m_shown.add(((AbstractButton) component).getText());
            if ("Ignore".equals(((AbstractButton) component).getText())) {
                buttons.add((AbstractButton) component);
            }
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                collect(child, buttons);
            }
        }
    }

}
