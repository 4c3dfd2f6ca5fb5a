/*
 * Lets the user enter the address of the page to open, remembers it in DataCacheUtils under
 * ip_address, and opens X5WebViewActivity with it.
 */
package net.quamebex.wytown.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.reader.utils.DataCacheUtils;

import net.quamebex.wytown.R;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private Button btnJump;
    private EditText etIp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        btnJump = (Button) findViewById(R.id.btn_jump);
        etIp = (EditText) findViewById(R.id.et_ip);
        btnJump.setOnClickListener(this);

        // Prefills the field with the address saved on the last jump.
        String ipAddress = DataCacheUtils.getInstance(this).getString("ip_address");
        etIp.setText(ipAddress);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_jump:
                // The trimmed text is saved before launch and passed under the key that
                // X5WebViewActivity reads as WEBVIEW_URL. An empty value makes that activity keep
                // its default address.
                String ipAddress = etIp.getText().toString().trim();
                DataCacheUtils.getInstance(this).putString("ip_address", ipAddress);
                Intent intent = new Intent(this, X5WebViewActivity.class);
                intent.putExtra("webview_url", ipAddress);
                startActivity(intent);
                break;
        }
    }
}
