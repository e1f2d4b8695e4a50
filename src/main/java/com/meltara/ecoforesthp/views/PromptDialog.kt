/*
 * Shows a modal text-entry dialog with a centered title, an editable field seeded from value, and
 * confirm and dismiss buttons. The typed text lives in local Compose state inside the card.
 * Confirm passes that text to onConfirmRequest, while the dismiss button and outside dismissal
 * call onDismissRequest. The dialog stays on screen until the caller stops composing it.
 */
package com.meltara.ecoforesthp.views

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.meltara.ecoforesthp.ui.theme.green
import com.meltara.ecoforesthp.ui.theme.white

@Composable
fun PromptDialog(
	title: String,
	value: String,
	dismissButtonLabel: String,
	onDismissRequest: () -> Unit,
	confirmButtonLabel: String,
	onConfirmRequest: (String) -> Unit
) {
	Dialog(onDismissRequest = onDismissRequest) {
		Card(
			modifier = Modifier
				.fillMaxWidth()
				.height(300.dp)
				.padding(15.dp)
		) {
			// The remember call has no key, so value is read only when the dialog first enters
			// composition. Edits survive recomposition, and later changes to value are ignored.
			var text by remember {
				mutableStateOf(value)
			}

			// SpaceBetween keeps the title at the top and the buttons at the bottom of the card's
			// fixed 300dp height.
			Column(
				modifier = Modifier
					.fillMaxSize()
					.padding(15.dp),
				verticalArrangement = Arrangement.SpaceBetween,
				horizontalAlignment = Alignment.Start
			) {
				Text(
					text = title,
					modifier = Modifier.fillMaxWidth(),
					textAlign = TextAlign.Center
				)

				OutlinedTextField(
					value = text,
					onValueChange = { text = it }
				)

				Row(
					modifier = Modifier.fillMaxWidth(),
					horizontalArrangement = Arrangement.SpaceBetween,
					verticalAlignment = Alignment.Top
				) {
					// Sends the current text as it stands, which may be empty or unchanged. No
					// check is made here.
					Button(
						onClick = {
							onConfirmRequest(text)
						}) {
						Text(text = confirmButtonLabel)
					}

					// Styled as the secondary action, with a white fill, a 2dp green border and a
					// green label.
					Button(
						onClick = onDismissRequest,
						colors = ButtonDefaults.buttonColors(
							containerColor = white
						),
						border = BorderStroke(2.dp, green)
					) {
						Text(
							text = dismissButtonLabel,
							color = green
						)
					}
				}
			}
		}

	}
}
