# Writes a view binding class per layout, in the form the Android build generates.
import os, re, sys, xml.etree.ElementTree as ET

A = '{http://schemas.android.com/apk/res/android}'
src, out = sys.argv[1:3]
os.makedirs(out, exist_ok=True)
for f in sorted(os.listdir(src)):
    name = f[:-4]
    cls = ''.join(p.capitalize() for p in name.split('_')) + 'Binding'
    views = []
    for e in ET.parse(os.path.join(src, f)).iter():
        i = e.get(A + 'id', '')
        if i.startswith('@+id/'):
            t = e.tag if '.' in e.tag else ('android.view.' if e.tag in ('View', 'ViewStub') else 'android.widget.') + e.tag
            views.append((t, i[5:], re.sub(r'_(\w)', lambda m: m.group(1).upper(), i[5:])))
    R = 'com.app.informationdelivery.R'
    with open(os.path.join(out, cls + '.java'), 'w') as w:
        w.write(f'''package com.app.informationdelivery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class {cls} implements androidx.viewbinding.ViewBinding {{
  private final View rootView;
{''.join(f"  public final {t} {n};{chr(10)}" for t, _, n in views)}
  private {cls}(View rootView) {{
    this.rootView = rootView;
{''.join(f"    this.{n} = rootView.findViewById({R}.id.{i});{chr(10)}" for _, i, n in views)}  }}

  @Override
  public View getRoot() {{ return rootView; }}

  public static {cls} inflate(LayoutInflater inflater) {{ return inflate(inflater, null, false); }}

  public static {cls} inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {{
    View root = inflater.inflate({R}.layout.{name}, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }}

  public static {cls} bind(View rootView) {{ return new {cls}(rootView); }}
}}
''')
