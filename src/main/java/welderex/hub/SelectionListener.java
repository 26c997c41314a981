/*
 * Callback for a SubMemo being selected or changed; both methods receive a non-null SubMemo.
 */
package welderex.hub;

import androidx.annotation.NonNull;

public interface SelectionListener {
    void onItemSelected(@NonNull SubMemo subMemo);

    void onItemChanged(@NonNull SubMemo subMemo);
}
