/*
 * Callback interface that receives a list of CncJobHandler job reports.
 */
package com.sollevel.cnc;

import java.util.ArrayList;

interface JobCompletionListener
{
    void onJobCompletion(ArrayList<CncJobHandler.JobReport> report);
}
