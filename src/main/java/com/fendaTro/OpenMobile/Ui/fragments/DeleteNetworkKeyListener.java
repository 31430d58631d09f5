/*
 * When the user confirms the dialog, asks the owning fragment's network key listener, if one is
 * set, to delete the key of the fragment's selected network.
 */
package com.fendaTro.OpenMobile.Ui.fragments;

import com.fendaTro.OpenMobile.Ui.dialog.MessageDialogFragment;

class DeleteNetworkKeyListener implements MessageDialogFragment.OkListener {

    final NetworksFragment fragment;

    DeleteNetworkKeyListener(NetworksFragment parent) {
        super();
        fragment = parent;
    }

    @Override
    public void onClickOk() {
        if ( fragment.networkKeyListener != null ) {
            fragment.networkKeyListener.onDeleteNetworkKey(fragment.selectedNetwork);
        }
    }
}
