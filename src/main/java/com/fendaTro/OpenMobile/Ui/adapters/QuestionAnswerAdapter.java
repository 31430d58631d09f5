/*
 * Renders QuestionAnswer items in a list. Each row is inflated from the layout resource given to
 * the constructor, and its question and answer TextViews are filled from the item at that
 * position.
 */
package com.fendaTro.OpenMobile.Ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.common.policy.QuestionAnswer;

import de.telekom.gca.R;

import java.util.List;

public class QuestionAnswerAdapter extends ArrayAdapter<QuestionAnswer> {

    private LayoutInflater inflater;
    private int layoutResource;

    public QuestionAnswerAdapter(Context context, int layoutResource, List<QuestionAnswer> objects) {

        super(context, layoutResource, objects);
        // Kept because getView inflates the row layout itself instead of relying on ArrayAdapter's
        // default view.
        this.layoutResource = layoutResource;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View adapterVIew = inflater.inflate(layoutResource, null);

        QuestionAnswer qnas = this.getItem(position);

        // The layout must contain TextViews with the ids question and answer; otherwise
        // findViewById returns null and setText below throws a NullPointerException.
        TextView question = (TextView) adapterVIew.findViewById(R.id.question);
        TextView answer = (TextView) adapterVIew.findViewById(R.id.answer);

        question.setText(qnas.getQuestion());
        answer.setText(qnas.getAnswer());

        return adapterVIew;
    }

}
