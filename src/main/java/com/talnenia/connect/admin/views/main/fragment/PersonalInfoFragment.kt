/*
 * Shows a user's name, phone, email and avatar, and opens ChangePasswordActivity when the
 * change-password button is tapped. When the view is created it asks ProfileViewModel to load the
 * profile and then fills the views each time profileData emits. ProfileViewModel's disposeElements
 * is called when the fragment is destroyed.
 */
package com.talnenia.connect.admin.views.main.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.degust.connect.R
import com.squareup.picasso.Picasso
import com.talnenia.connect.ui.parent.profile.ChangePasswordActivity
import com.talnenia.connect.ui.parent.profile.ProfileViewModel
import kotlinx.android.synthetic.main.fragment_personal_info.*
import org.koin.android.ext.android.inject

class PersonalInfoFragment : Fragment() {

    private val profileViewModel: ProfileViewModel by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_personal_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        profileViewModel.getUserProfile()
        // Observing with viewLifecycleOwner stops updates when the view is destroyed, so the
        // synthetic view references are only touched while the layout exists.
        profileViewModel.profileData().observe(viewLifecycleOwner) { profile ->
            tvName.text = profile.name
            tvPhone.text = profile.phone
            tvEmail.text = profile.extras.email
            // Fall back to a default avatar when none is set or it is blank
            profile.extras.avatar?.also {
                if (it.isNotBlank()) {
                    // Picasso loads the image asynchronously, and a newer request for the same
                    // ImageView replaces an older one, so quick repeated emissions do not stack.
                    Picasso.get().load(it).into(imgProfile)
                } else {
                    Picasso.get()
                        .load("https://files.example/1553536502721.png")
                        .into(imgProfile)
                }
            } ?: Picasso.get()
                .load("https://files.example/1553536502721.png")
                .into(imgProfile)
        }
        btnChangePassword.setOnClickListener {
            startActivity(
                Intent(requireContext(), ChangePasswordActivity::class.java)
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs in onDestroy rather than onDestroyView, so disposal happens once per fragment
        // instance, not each time only the view is torn down and rebuilt.
        profileViewModel.disposeElements()
    }
}
