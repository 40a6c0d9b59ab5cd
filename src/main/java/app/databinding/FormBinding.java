package app.databinding;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Binding for the form layout.
 *
 * Holds references to the form's input fields, their
 * {@link TextInputLayout} wrappers and the submit button.
 */
public abstract class FormBinding extends ViewDataBinding {

    /**
     * The Impl classes fill this from the formAppBar id, not from an id named appBar.
     */
    public final AppBarLayout appBar;

    /**
     * This is the only AutoCompleteTextView here. Both Impl classes cast slot 6 to it.
     */
    public final AutoCompleteTextView dropdownField;

    /**
     * The input fields are numbered 1, 3, 4, 5 and 6. inputLayout2 has no EditText field of its
     * own in this class.
     */
    public final EditText inputField1;

    public final EditText inputField3;

    public final EditText inputField4;

    public final EditText inputField5;

    public final EditText inputField6;

    public final Button submitButton;

    public final TextInputLayout inputLayout1;

    public final TextInputLayout inputLayout2;

    public final TextInputLayout inputLayout3;

    public final TextInputLayout inputLayout4;

    public final TextInputLayout inputLayout5;

    public final TextInputLayout inputLayout6;

    public final Toolbar toolbar;

    /**
     * Constructor for the binding class.
     *
     * @param appBar view instance
     * @param dropdownField view instance
     * @param inputField1 view instance
     * @param inputField3 view instance
     * @param inputField4 view instance
     * @param inputField5 view instance
     * @param inputField6 view instance
     * @param submitButton view instance
     * @param inputLayout1 view instance
     * @param inputLayout2 view instance
     * @param inputLayout3 view instance
     * @param inputLayout4 view instance
     * @param inputLayout5 view instance
     * @param inputLayout6 view instance
     * @param toolbar view instance
     */
    protected FormBinding(
        Object bindingComponent,
        View root,
        int sdkInt,
        AppBarLayout appBar,
        AutoCompleteTextView dropdownField,
        EditText inputField1,
        EditText inputField3,
        EditText inputField4,
        EditText inputField5,
        EditText inputField6,
        Button submitButton,
        TextInputLayout inputLayout1,
        TextInputLayout inputLayout2,
        TextInputLayout inputLayout3,
        TextInputLayout inputLayout4,
        TextInputLayout inputLayout5,
        TextInputLayout inputLayout6,
        Toolbar toolbar
    ) {
        // This parameter order fixes the cast order in FormBindingImpl and FormAltBindingImpl.
        // Reordering these parameters means reordering both argument lists.
        super(bindingComponent, root, sdkInt);
        this.appBar = appBar;
        this.dropdownField = dropdownField;
        this.inputField1 = inputField1;
        this.inputField3 = inputField3;
        this.inputField4 = inputField4;
        this.inputField5 = inputField5;
        this.inputField6 = inputField6;
        this.submitButton = submitButton;
        this.inputLayout1 = inputLayout1;
        this.inputLayout2 = inputLayout2;
        this.inputLayout3 = inputLayout3;
        this.inputLayout4 = inputLayout4;
        this.inputLayout5 = inputLayout5;
        this.inputLayout6 = inputLayout6;
        this.toolbar = toolbar;
    }
}
