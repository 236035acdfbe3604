/*
 * Carries one report row as eight display strings, stored in constructor order and read directly
 * by the adapter for row labels and by the report screen for its print extras.
 */
package reports;

public class report_model {
    String report_title;
    String report_body;
    String received_type;
    String received_opdate;
    String received_client;
    String received_price;
    String received_comission;
    String received_aftercomission;

    public report_model(String title, String body, String type, String opdate, String client,String price, String comission, String aftercomission) {

        this.report_title = title;
        this.report_body = body;
        this.received_type = type;
        this.received_opdate = opdate;
        this.received_client = client;
        this.received_price = price;
        this.received_comission = comission;
        this.received_aftercomission = aftercomission;
    }


}
