// Stand-in for selrenor.libandrotranslation.TranslationListActivity, the translation library's
// list screen (not to be had): lists the app's string resources, less the names matching the
// ignore patterns, and sends the list by mail for translation.
package selrenor.libandrotranslation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class TranslationListActivity extends Activity {
    public static final String INTENT_EXTRA_MAIL_TO = "INTENT_EXTRA_MAIL_TO";
    public static final String INTENT_EXTRA_MAIL_APPNAME = "INTENT_EXTRA_MAIL_APPNAME";
    public static final String INTENT_EXTRA_IGNORE_PATTERNS = "INTENT_EXTRA_IGNORE_PATTERNS";

    private final ArrayList<String> rows = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final String mailTo = intent.getStringExtra(INTENT_EXTRA_MAIL_TO);
        final String appName = intent.getStringExtra(INTENT_EXTRA_MAIL_APPNAME);
        ArrayList<String> ignores = intent.getStringArrayListExtra(INTENT_EXTRA_IGNORE_PATTERNS);

        try {
            Field[] fields = Class.forName(getPackageName() + ".R$string").getFields();
            for (Field field : fields) {
                String name = field.getName();
                boolean ignored = false;
                if (ignores != null) {
                    for (String pattern : ignores) {
                        ignored |= name.matches(pattern);
                    }
                }
                try {
                    if (!ignored) {
                        rows.add(name + "=" + getString(field.getInt(null)));
                    }
                } catch (Exception e) {
                    // a name the app's resources do not define: nothing to translate
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Button send = new Button(this);
        send.setText("Send mail");
        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StringBuilder text = new StringBuilder();
                for (String row : rows) {
                    text.append(row).append("\n");
                }
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mailTo));
                mail.putExtra(Intent.EXTRA_SUBJECT, appName == null ? "" : appName.trim());
                mail.putExtra(Intent.EXTRA_TEXT, text.toString());
                try {
                    startActivity(mail);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(TranslationListActivity.this, "No mail app found", Toast.LENGTH_LONG).show();
                }
            }
        });
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(send);
        layout.addView(list, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(layout);
    }
}
