/*
 * Callback that StepDetector invokes once for each batch whose decision reports a new step.
 */
package com.solrania.platform.pedometer;

public interface StepListener {

    void onStep();

}
