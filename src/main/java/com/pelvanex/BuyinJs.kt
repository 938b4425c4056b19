/*
 * Holds one JavaScript string that is evaluated in a page window and installs itself once per
 * window, guarded by window.__kz. It wraps XMLHttpRequest and fetch so JSON object responses are
 * parsed: the first array whose items carry promotion_id becomes the product list, and responses
 * from URLs matching set-current or explain patterns are kept as receipts. It also scans leaf
 * elements for start or stop button text to build numbered rows. Every 2 seconds emit reports this
 * state to window.KzBuyin.report; every 500 ms poll takes a command from KzBuyin.cmd, claims it,
 * clicks that row and answers through KzBuyin.done.
 */
package com.pelvanex

/** 注入中控页的脚本：嗅探 XHR/fetch 拿商品列表，按行号点「讲解」，经 KzBuyin 接口上报状态、认领指令。 */
object BuyinJs {
    /**
     * Running the script again returns 'alive' and changes nothing, while a first run returns
     * 'armed'. A pinch multiplies scale by the ratio of finger distances and then clamps it to
     * 0.4–4: fingers going from 100 px to 150 px apart turn scale 3 into 4.5, which is stored as
     * 4. On an 800 px wide viewport, px is capped at 640. A row takes the 1–3 digit number that
     * leads an ancestor's innerText within ten levels, and otherwise its position. A click's
     * receipt is the newest sets entry stamped at or after the click. When the list is over 60 s
     * old, emit replays the captured list request at most once a minute.
     */
    val SNIFFER = """
(function () {
  if (window.__kz) return 'alive';
  var K = window.__kz = { top: window === window.top, items: [], listAt: 0, listSrc: '', req: null, net: [], sets: [], lastClose: 0, done: 0, lastRefresh: 0 };
  // 站点：eos = 本地生活团购中控（eos.douyin.com/livesite），其余按百应带货中控处理
  K.site = String((location && location.host) || '').indexOf('eos.douyin.com') >= 0 ? 'eos' : 'buyin';
  // 桌面页三招锁死手机滚动：overflow:hidden、document 级 preventDefault(touchmove)、viewport 禁缩放——全拆
  try {
    var st = document.createElement('style');
    st.textContent = 'html,body{overflow:auto !important;touch-action:auto !important}' +
        'html{transform-origin:0 0}';
    (document.documentElement || document.head || document.body).appendChild(st);
  } catch (e) {}
  // 1) 顶层监听器里的 preventDefault 变哑炮（只动 window/document/body 级，不碰元素自身的拖拽逻辑）
  try {
    if (typeof EventTarget !== 'undefined') {
      var _add = EventTarget.prototype.addEventListener;
      EventTarget.prototype.addEventListener = function (type, fn, opt) {
        if (typeof fn === 'function' && /^(touchmove|touchstart|wheel)$/.test(type) &&
            (this === window || this === document || this === document.documentElement || this === document.body)) {
          var orig = fn;
          // 同一个函数只包一层，removeEventListener 拿原函数也能摘掉
          fn = orig.__kzWrap || (orig.__kzWrap = function (e) {
            var pd = e.preventDefault;
            e.preventDefault = function () {};
            try { return orig.call(this, e); } finally { e.preventDefault = pd; }
          });
        }
        return _add.call(this, type, fn, opt);
      };
      var _rm = EventTarget.prototype.removeEventListener;
      EventTarget.prototype.removeEventListener = function (type, fn, opt) {
        if (fn && fn.__kzWrap) _rm.call(this, type, fn.__kzWrap, opt);
        return _rm.call(this, type, fn, opt);
      };
    }
  } catch (e) {}
  // 2) viewport 禁缩放：页面后写的 meta 也改写回可缩放
  try {
    var fixVp = function () {
      var m = document.querySelector && document.querySelector('meta[name="viewport"]');
      if (m) {
        var c = m.getAttribute('content') || '';
        var n = c.replace(/user-scalable\s*=\s*no/gi, 'user-scalable=yes').replace(/maximum-scale\s*=\s*1(\.0+)?/gi, 'maximum-scale=5');
        if (n !== c) m.setAttribute('content', n);
      }
    };
    fixVp();
    if (typeof MutationObserver !== 'undefined') {
      new MutationObserver(fixVp).observe(document.documentElement || document, { subtree: true, attributes: true, attributeFilter: ['content'], childList: true });
    }
  } catch (e) {}
  // 3) 画布模式：整个页面当一张画布拖/捏——用 transform 平移缩放 documentElement。
  //    不依赖页面自己的滚动条（fixed 布局滚了画面也不动），物理上必然能动。
  //    单指拖 = 平移，双指捏 = 缩放+平移；摸在内层滚动区不动手，点按不受影响
  try {
    if (document.addEventListener && K.top) {
      var cv = { px: 0, py: 0, sc: 1, x1: 0, y1: 0, on: false, d0: 0, moved: false };
      K.cv = cv;
      var applyCv = function () {
        var de = document.documentElement;
        if (de && de.style) de.style.transform = 'translate(' + cv.px + 'px,' + cv.py + 'px) scale(' + cv.sc + ')';
      };
      var clampCv = function () {
        if (cv.sc < 0.4) cv.sc = 0.4; if (cv.sc > 4) cv.sc = 4;
        var vw = window.innerWidth || 800, vh = window.innerHeight || 1200;
        if (cv.px > vw * 0.8) cv.px = vw * 0.8; if (cv.px < -vw * cv.sc) cv.px = -vw * cv.sc;
        if (cv.py > vh * 0.8) cv.py = vh * 0.8; if (cv.py < -vh * cv.sc) cv.py = -vh * cv.sc;
      };
      var innerScroll = function (el) {
        while (el && el !== document.body && el !== document.documentElement) {
          try {
            var cs = window.getComputedStyle ? getComputedStyle(el) : null;
            if (cs && /(auto|scroll)/.test((cs.overflowY || '') + (cs.overflowX || '')) &&
                (el.scrollHeight > el.clientHeight || el.scrollWidth > el.clientWidth)) return true;
          } catch (err) {}
          el = el.parentElement;
        }
        return false;
      };
      document.addEventListener('touchstart', function (e) {
        if (e.touches.length === 2) {
          var a = e.touches[0], b = e.touches[1];
          cv.d0 = Math.sqrt((a.clientX - b.clientX) * (a.clientX - b.clientX) + (a.clientY - b.clientY) * (a.clientY - b.clientY)) || 1;
          cv.x1 = (a.clientX + b.clientX) / 2; cv.y1 = (a.clientY + b.clientY) / 2;   // 双指中点作锚点
          cv.on = true; cv.moved = true;
        } else if (e.touches.length === 1) {
          var t = e.touches[0];
          cv.x1 = t.clientX; cv.y1 = t.clientY; cv.moved = false;
          cv.on = !innerScroll(e.target);
        } else cv.on = false;
      }, { passive: true, capture: true });
      document.addEventListener('touchmove', function (e) {
        if (!cv.on) return;
        if (e.touches.length === 2 && cv.d0 > 0) {
          var a = e.touches[0], b = e.touches[1];
          var d = Math.sqrt((a.clientX - b.clientX) * (a.clientX - b.clientX) + (a.clientY - b.clientY) * (a.clientY - b.clientY)) || 1;
          cv.sc = cv.sc * (d / cv.d0); cv.d0 = d;
          cv.px += (a.clientX + b.clientX) / 2 - cv.x1; cv.py += (a.clientY + b.clientY) / 2 - cv.y1;
          cv.x1 = (a.clientX + b.clientX) / 2; cv.y1 = (a.clientY + b.clientY) / 2;
          clampCv(); applyCv(); cv.moved = true;
        } else if (e.touches.length === 1) {
          var t = e.touches[0], dx = t.clientX - cv.x1, dy = t.clientY - cv.y1;
          if (cv.moved || Math.abs(dx) + Math.abs(dy) > 8) {
            cv.px += dx; cv.py += dy; cv.x1 = t.clientX; cv.y1 = t.clientY;
            clampCv(); applyCv(); cv.moved = true;
          }
        }
      }, { passive: true, capture: true });
      document.addEventListener('touchend', function () { cv.on = false; cv.d0 = 0; }, { passive: true, capture: true });
      document.addEventListener('touchcancel', function () { cv.on = false; cv.d0 = 0; }, { passive: true, capture: true });
    }
  } catch (e) {}
  function path(u) { try { var a = String(u || '').split('?')[0]; return a.length > 70 ? a.slice(-70) : a; } catch (e) { return ''; } }
  function pushNet(m, u, code) {
    K.net.push(String(m || 'GET').toUpperCase() + ' ' + path(u) + ' ' + code);
    if (K.net.length > 12) K.net.shift();
  }
  function findPromos(j, depth) {
    if (!j || typeof j !== 'object' || depth > 5) return null;
    if (Array.isArray(j)) {
      if (j.length && j[0] && typeof j[0] === 'object' && (j[0].promotion_id !== undefined)) return j;
      for (var a = 0; a < j.length && a < 5; a++) { var r0 = findPromos(j[a], depth + 1); if (r0) return r0; }
      return null;
    }
    for (var k in j) { if (j[k] && typeof j[k] === 'object') { var r = findPromos(j[k], depth + 1); if (r) return r; } }
    return null;
  }
  function eat(m, u, text, body) {
    var code = '';
    try {
      u = String(u || '');
      if (text && text.length < 3000000 && text.charAt(0) === '{') {
        var j = JSON.parse(text);
        code = (j.code !== undefined) ? j.code : ((j.st !== undefined) ? j.st : ((j.status_code !== undefined) ? j.status_code : ''));
        if (text.indexOf('promotion_id') >= 0) {
          var arr = findPromos(j, 0);
          if (arr && arr.length) {
            var out = [];
            for (var i = 0; i < arr.length && i < 80; i++) {
              var p = arr[i] || {};
              out.push({ idx: i + 1, pid: String(p.promotion_id || ''), name: String(p.title || p.product_title || p.short_title || p.name || p.item_title || '').slice(0, 24) });
            }
            K.items = out; K.listAt = Date.now(); K.listSrc = path(u);
            K.req = { m: m || 'GET', u: u, b: body || null };
          }
        }
        if (/setcurrent|set_current|explain|lecture|current_promotion/i.test(u)) {
          K.sets.push({ u: path(u), code: String(code), msg: String(j.msg || j.message || j.status_msg || '').slice(0, 40), at: Date.now() });
          if (K.sets.length > 6) K.sets.shift();
        }
      }
    } catch (e) {}
    pushNet(m, u, code);
  }
  var O = XMLHttpRequest.prototype.open, S = XMLHttpRequest.prototype.send;
  XMLHttpRequest.prototype.open = function (m, u) { this.__u = String(u || ''); this.__m = m; return O.apply(this, arguments); };
  XMLHttpRequest.prototype.send = function () {
    var self = this; self.__b = arguments[0];
    this.addEventListener('load', function () { try { var t = (self.responseType === '' || self.responseType === 'text') ? (self.responseText || '') : ''; eat(self.__m, self.responseURL || self.__u, t, self.__b); } catch (e) {} });
    return S.apply(this, arguments);
  };
  if (window.fetch) {
    var F = window.fetch;
    window.fetch = function (u, opt) {
      var p = F.apply(this, arguments);
      try {
        var url = (typeof u === 'string') ? u : String((u && u.url) || '');
        var m = (opt && opt.method) || (u && u.method) || 'GET';
        p.then(function (r) { try { r.clone().text().then(function (t) { eat(m, r.url || url, t, opt && opt.body); }); } catch (e) {} });
      } catch (e) {}
      return p;
    };
  }
  function txt(el) { return (el.textContent || '').replace(/\s+/g, ''); }
  // 站点表：按钮词和弹卡语义按站区分——加新平台在这加一行
  var SITES = {
    buyin: { start: ['讲解', '开始讲解'], stop: ['取消讲解', '结束讲解', '停止讲解'] },
    eos:   { start: ['讲解', '开始讲解'], stop: ['取消讲解', '结束讲解', '停止讲解', '讲解中'], repop: true }
  };
  var SC = SITES[K.site] || SITES.buyin;
  var START = SC.start, STOP = SC.stop;
  // 页面上每件商品一行，行里有「讲解」或「取消讲解」按钮；按文档顺序列出，正在讲解的那件也算
  function rows() {
    var out = [];
    if (!document.body) return out;
    var els = document.querySelectorAll('span,button,a,div,p');
    for (var i = 0; i < els.length; i++) {
      var el = els[i];
      if (el.children.length !== 0) continue;
      var t = txt(el);
      var isStart = START.indexOf(t) >= 0, isStop = STOP.indexOf(t) >= 0;
      if (!isStart && !isStop) continue;
      var info = rowInfo(el);
      out.push({ el: el, stop: isStop, num: info.num, name: info.name });
    }
    for (var j = 0; j < out.length; j++) out[j].idx = out[j].num || (j + 1);
    return out;
  }
  function rowName(it) {
    var name = '', lines = it.split(/\n+/);
    for (var k = 0; k < lines.length; k++) {
      var ln = lines[k].trim();
      if (ln.length >= 4 && !/^[¥￥\d.,\s%-]+$/.test(ln) && START.indexOf(ln) < 0 && STOP.indexOf(ln) < 0 && ln.length > name.length) name = ln;
    }
    return name.slice(0, 24);
  }
  function rowInfo(el) {
    var row = el;
    for (var d = 0; d < 10 && row; d++) {
      row = row.parentElement;
      if (!row) break;
      var it = (row.innerText || '').trim();
      var m = it.match(/^(\d{1,3})[\s\n]/);
      if (m) return { num: Number(m[1]), name: rowName(it) };
    }
    // eos 行里没序号：名字照拿，序号交给 rows() 按位置兜底编
    row = el;
    for (var d2 = 0; d2 < 10 && row; d2++) {
      row = row.parentElement;
      if (!row) break;
      var nm = rowName((row.innerText || '').trim());
      if (nm) return { num: 0, name: nm };
    }
    return { num: 0, name: '' };
  }
  function btns(cancel) {
    var r = rows(), hits = [];
    for (var i = 0; i < r.length; i++) if (r[i].stop === !!cancel) hits.push(r[i].el);
    return hits;
  }
  function clickable(el) {
    var t = el;
    for (var d = 0; d < 6 && t; d++) {
      var cls = String(t.className || '');
      if (t.tagName === 'BUTTON' || t.tagName === 'A' || cls.indexOf('btn') >= 0 || cls.indexOf('button') >= 0) return t;
      t = t.parentElement;
    }
    return el;
  }
  function clickN(n, cancel) {
    var r = rows(), el = null;
    if (cancel) {
      for (var i = 0; i < r.length; i++) if (r[i].stop) { el = r[i].el; break; }
      if (!el) return '当前没有在讲解的商品';
    } else {
      var row = null;
      for (var j = 0; j < r.length; j++) if (r[j].idx === n) { row = r[j]; break; }
      if (!row) return 'row-miss:页面共' + r.length + '件，没有' + n + '号';
      if (row.stop) return n + '号已在讲解中';
      el = row.el;
    }
    var t = clickable(el);
    try { t.scrollIntoView({ block: 'center' }); } catch (e) {}
    t.click();
    return 'clicked';
  }
  window.__kzEmit = function () { emit(); return 'emitted'; };
  // 主通道：原生直接把指令推进来执行（后台 WebView 定时器被节流也照跑）
  window.__kzDo = function (n, cancel) {
    var since = Date.now();
    var r = clickN(n, !!cancel);
    K.awaitSince = since;
    return r;
  };
  window.__kzReceipt = function () {
    var s = K.awaitSince || 0, v = null;
    for (var i = K.sets.length - 1; i >= 0; i--) { if (K.sets[i].at >= s) { v = K.sets[i]; break; } }
    return v ? ('回执 code=' + v.code + (v.msg ? ' ' + v.msg : '') + ' @' + v.u) : '已点击·未截到回执';
  };
  function closeDialogs() {
    try {
      if (Date.now() - K.lastClose < 15000 || !document.body) return;
      var words = ['知道了', '朕知道了', '我知道了'];
      var els = document.querySelectorAll('span,button,a');
      for (var i = 0; i < els.length; i++) {
        var el = els[i];
        if (el.children.length === 0 && words.indexOf(txt(el)) >= 0 && el.offsetParent) { el.click(); K.lastClose = Date.now(); return; }
      }
    } catch (e) {}
  }
  function emit() {
    try {
      if (!window.KzBuyin) return;
      closeDialogs();
      var rs = rows(), b = rs.length, dom = [];
      for (var q = 0; q < rs.length; q++) dom.push({ idx: rs[q].idx, pid: '', name: rs[q].name, on: rs[q].stop ? 1 : 0 });
      if (!K.top && !K.items.length && !b && !K.sets.length) return;
      var d = { top: K.top, url: location.href, title: document.title, site: K.site, listAt: K.listAt, listSrc: K.listSrc, items: K.items, dom: dom, btns: b, net: K.net.slice(-6), sets: K.sets.slice(-2) };
      if (K.top) {
        var fr = [], ifs = document.querySelectorAll('iframe');
        for (var i = 0; i < ifs.length && i < 6; i++) fr.push(path(ifs[i].src));
        d.iframes = fr;
      }
      KzBuyin.report(JSON.stringify(d));
      // 列表 60 秒没更新：在截到它的这个框架里原样回放一次页面自己的拉列表请求
      if (K.req && Date.now() - K.listAt > 60000 && Date.now() - K.lastRefresh > 60000) {
        K.lastRefresh = Date.now();
        try { var x = new XMLHttpRequest(); x.open(K.req.m, K.req.u, true); x.withCredentials = true; x.send(K.req.b); } catch (e) {}
      }
    } catch (e) {}
  }
  function poll() {
    try {
      if (!window.KzBuyin) return;
      var s = KzBuyin.cmd();
      if (!s) return;
      var c = JSON.parse(s);
      if (K.done === c.id) return;
      // 有商品行的框架才认领（正在讲解的那件也算），认领后按行号点
      if (!rows().length) return;
      if (!KzBuyin.claim(String(c.id), location.href)) return;
      K.done = c.id;
      var since = Date.now();
      var r = clickN(c.n, !!c.cancel);
      if (r !== 'clicked') { KzBuyin.done(String(c.id), r, location.href); return; }
      setTimeout(function () {
        var v = null;
        for (var i = K.sets.length - 1; i >= 0; i--) { if (K.sets[i].at >= since) { v = K.sets[i]; break; } }
        var res = v ? ('回执 code=' + v.code + (v.msg ? ' ' + v.msg : '') + ' @' + v.u) : '已点击·未截到回执';
        KzBuyin.done(String(c.id), res, location.href);
      }, 3000);
    } catch (e) {}
  }
  setInterval(emit, 2000);
  setInterval(poll, 500);
  return 'armed';
})();""".trimIndent()
}
