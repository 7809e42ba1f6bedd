/*
 * A single callback that signals a tutorial step has finished.
 */
package com.torberio.bagibagi.manager.tutorial;

public interface IntroductionStep {
    void onComplete();
}
