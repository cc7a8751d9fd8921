/*
 * Serializable holder for one survey question and its answer options, carried between activities
 * inside an Intent extra. One constructor takes the question as an int, the other as text;
 * whichever is not given stays 0 or null. Serialization succeeds only if the options list and its
 * Option entries are serializable.
 */
package com.huawei.qrb.action;

import com.huawei.qrb.data.Option;

import java.io.Serializable;
import java.util.List;

/**
 * pop up dialog item
 *
 */
public class PopupDialogItem implements Serializable {

    private int question;

    private List<Option> options;

    private String questionContent;

    public PopupDialogItem(int question, List<Option> options) {
        this.question = question;
        this.options = options;
    }

    public PopupDialogItem(String questionContent, List<Option> options) {
        this.questionContent = questionContent;
        this.options = options;
    }

    public List<Option> getOptions() {
        return options;
    }

    public int getQuestion() {
        return question;
    }

    public String getQuestionContent() {
        return questionContent;
    }

}
