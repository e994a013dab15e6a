// Stand-in script shared by the wall page templates (served inside /template/wall.zip).
function el(tag, cls, text) {
  var e = document.createElement(tag);
  if (cls) e.className = cls;
  if (text != null) e.textContent = text;
  return e;
}

// Fills #list with one row per ad (icon, title, short text, coins, optional button); a tap on row i calls onTap(ad, i).
function showList(ads, button, onTap) {
  var list = document.getElementById('list');
  list.innerHTML = '';
  (ads || []).forEach(function (ad, i) {
    var row = el('div', 'item');
    var icon = el('img');
    icon.src = ad.icon || '';
    row.appendChild(icon);
    var text = el('div', 'text');
    text.appendChild(el('div', 'title', ad.title));
    text.appendChild(el('div', 'sdesc', ad.sdesc));
    row.appendChild(text);
    row.appendChild(el('div', 'coins', '+' + ad.coins));
    if (button) row.appendChild(el('button', null, button));
    row.onclick = function () { onTap(ad, i); };
    list.appendChild(row);
  });
}

// Wires #close to the bridge call that leaves the page.
function onClose(leave) {
  document.getElementById('close').onclick = function () { leave(); return false; };
}
