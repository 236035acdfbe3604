/*
 * Holds one question record as four strings (id, title, body, answer), all set in the constructor.
 */
package evlevo;

public class qustion_model {
    String q_id;
    String q_title;
    String q_body;
    String q_answer;

     qustion_model(String q_id, String q_title, String q_body,String q_answer ) {

        this.q_id = q_id;
        this.q_title = q_title;
        this.q_body = q_body;
        this.q_answer = q_answer;
    }
}
