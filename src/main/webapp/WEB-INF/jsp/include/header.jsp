<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="is" uri="/WEB-INF/import-station.tld" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><is:message key="title"/></title>
<script>
// Calls the action URLs one after another, after a translated confirmation when a key is given, then reloads.
function act(urls, confirmKey) {
	var ask = confirmKey ? fetch('/translate?key=' + confirmKey).then(function (r) { return r.text(); })
			.then(function (text) { return confirm(text); }) : Promise.resolve(true);
	ask.then(function (yes) {
		if (yes) {
			urls.reduce(function (done, url) { return done.then(function () { return fetch(url); }); }, Promise.resolve())
					.then(function () { location.reload(); });
		}
	});
}
// Shows the chosen processor's own form (suffix "-edit" for its edit form) in #processorForm, its
// fields filled with the stored values of the same names in #stored, where the page has them.
function loadForm(suffix) {
	var processor = document.getElementById('processor').value;
	var target = document.getElementById('processorForm');
	if (!processor) {
		target.innerHTML = '';
		return;
	}
	fetch('/getHtmlData?fileExtension=' + encodeURIComponent(processor + suffix))
			.then(function (r) { return r.text(); }).then(function (html) {
				target.innerHTML = html;
				target.querySelectorAll('[name]').forEach(function (field) {
					var stored = document.querySelector('#stored [data-name="' + field.name + '"]');
					if (stored) {
						field.value = stored.value;
					}
				});
			});
}
</script>
</head>
<body>
<h1><is:message key="title"/></h1>
