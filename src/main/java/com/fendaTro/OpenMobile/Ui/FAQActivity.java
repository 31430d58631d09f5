/*
 * Shows the help FAQ as a list: DirectoryManager parses the help content into question-and-answer
 * entries, and a QuestionAnswerAdapter binds them to the help ListView with the row layout.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import app.policy.DirectoryManager;
import app.common.policy.QuestionAnswer;
import com.fendaTro.OpenMobile.Ui.adapters.QuestionAnswerAdapter;

import de.telekom.gca.R;

import java.util.ArrayList;
import java.util.List;

public class FAQActivity extends BaseActivity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This empty list is replaced by the parsed content further down.
        List<QuestionAnswer> faqEntries = new ArrayList<>();
    	super.onCreate(savedInstanceState);
        setTitle(R.string.help_faq);
    	setContentView(R.layout.help);
        Context context = getApplicationContext();
        DirectoryManager dm = DirectoryManager.getInstance(context);

        faqEntries = dm.getParsedHelpContent(context);
	
        QuestionAnswerAdapter adapter=new QuestionAnswerAdapter(this,R.layout.help_row_item,faqEntries);
        ListView listview=(ListView)findViewById(R.id.help);
        listview.setAdapter(adapter);

    }

    /**
     * onPause and onResume only call through to the base class.
     */
    @Override
	protected void onPause() {
    	
		super.onPause();
	}

	@Override
	protected void onResume() {
	   super.onResume();	
	}	

}
