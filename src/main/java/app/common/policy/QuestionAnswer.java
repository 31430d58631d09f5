package app.common.policy;

/**
 * One entry of the profile's help (FAQ) content: a question and its answer.
 */
public class QuestionAnswer {
    private final String question;
    private final String answer;

    public QuestionAnswer(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
