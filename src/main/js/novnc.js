// The build bundles this with noVNC into assets/no_vnc/novnc.js for vnc.html: once noVNC is
// ready, the page asks the app for the server again.
import RFB from '@novnc/novnc';

window.RFB = RFB;
if (window.androidVnc) {
    window.androidVnc.setVNC();
}
