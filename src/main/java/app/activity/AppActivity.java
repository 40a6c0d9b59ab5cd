/*
 * Abstract activity base that adds nothing beyond AppCompatActivity itself.
 */
package app.activity;

import androidx.appcompat.app.AppCompatActivity;

public abstract class AppActivity extends AppCompatActivity {
}
