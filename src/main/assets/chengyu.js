// Scripts for the poem page: the body calls onLoad(), section headers call expandOrShrink(name).

function onLoad() {
}

// Shows or hides div_<name> and swaps the img_<name> icon to match.
function expandOrShrink(name) {
	var div = document.getElementById('div_' + name);
	var img = document.getElementById('img_' + name);
	if (!div) {
		return;
	}
	if (div.style.display == 'none') {
		div.style.display = 'block';
		if (img) {
			img.src = 'images/shrink.png';
		}
	} else {
		div.style.display = 'none';
		if (img) {
			img.src = 'images/expand.png';
		}
	}
}
